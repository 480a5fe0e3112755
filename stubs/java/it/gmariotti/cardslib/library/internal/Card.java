// Stand-in for cardslib (com.github.gabrielemariotti.cards:library 1.9.1), which no registry serves: a card is an
// inner layout that CardArrayAdapter inflates into the card's view, then hands to setupInnerViewElements.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class Card {

    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    protected Context mContext;
    int mInnerLayout;
    int mType;
    Drawable mBackground;
    OnCardClickListener mOnClickListener;

    public Card(Context context) {
        mContext = context;
    }

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    /** Binds the inflated inner layout; parent is the card view that holds it. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public void setType(int type) {
        mType = type;
    }

    public void setBackgroundResource(Drawable drawable) {
        mBackground = drawable;
    }

    public void setOnClickListener(OnCardClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
