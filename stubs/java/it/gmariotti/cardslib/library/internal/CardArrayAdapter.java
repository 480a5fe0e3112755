// Stand-in for cardslib (com.github.gabrielemariotti.cards:library 1.9.1), which no registry serves: lists cards,
// each row a card view holding the card's inner layout, a tap on it going to the card's OnCardClickListener.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.List;

public class CardArrayAdapter extends ArrayAdapter<Card> {

    private int innerViewTypeCount = 1;

    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    public void setInnerViewTypeCount(int count) {
        innerViewTypeCount = count;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, innerViewTypeCount);
    }

    @Override
    public int getItemViewType(int position) {
        return Math.min(getItem(position).mType, getViewTypeCount() - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Card card = getItem(position);
        // A view already built for this card is shown again as it is; any other is rebuilt.
        if (convertView != null && convertView.getTag() == card) {
            return convertView;
        }
        FrameLayout cardView = new FrameLayout(getContext());
        cardView.setTag(card);
        if (card.mBackground != null) {
            cardView.setBackground(card.mBackground);
        } else {
            cardView.setBackgroundColor(Color.WHITE);
        }
        View inner = LayoutInflater.from(getContext()).inflate(card.mInnerLayout, cardView, false);
        cardView.addView(inner);
        card.setupInnerViewElements(cardView, inner);
        if (card.mOnClickListener != null) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    card.mOnClickListener.onClick(card, v);
                }
            });
        }
        return cardView;
    }
}
