/*
 * Shows the user's wallet cards from the server, each with its own colours, balance and action
 * buttons. onCreateView reads the login key argument and starts loadCards. Its answer goes through
 * showCards, which checks that the view still exists, decodes "data" into WalletCard objects with
 * Gson and rebuilds cardList. cardView inflates one card and adds a Button for each of its
 * buttons; a tap hands that button's action string to the host activity, which onAttach casts.
 * Every colour comes from the server, so each must be a string that Color.parseColor accepts.
 */
package app.eltalin.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.eltalin.android.inc.AppUtils;
import app.eltalin.android.inc.RequestManager;
import app.eltalin.android.inc.model.WalletCard;
import app.eltalin.android.navigation.ScreenActions;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The user's wallet cards from the server (user.php field=wallet). A card's button hands its
 * action to the host activity, which must implement ScreenActions.ScreenActionListener.
 */
public class WalletFragment extends Fragment {

    /**
     * The Bundle key that newInstance writes and onCreateView reads.
     */
    private static final String ARG_LOGIN_KEY = "loginKey";
    private String loginKey;
    /**
     * The host activity, cast in onAttach; a host without the interface fails there.
     */
    private ScreenActions.ScreenActionListener listener;
    /**
     * Replaced on every onCreateView; showCards always writes into the current one.
     */
    private LinearLayout cardList;

    /**
     * The system uses this empty constructor when it re-creates the fragment, which is why the key
     * travels in the arguments.
     */
    public WalletFragment() {
    }

    public static WalletFragment newInstance(String loginKey) {
        WalletFragment fragment = new WalletFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOGIN_KEY, loginKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ScreenActions.ScreenActionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again each time the view is created.
        loginKey = getArguments().getString(ARG_LOGIN_KEY);
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        cardList = view.findViewById(R.id.wallet_cards);
        loadCards();
        return view;
    }

    private void loadCards() {
        String url = "https://app.example/ajax/user.php?__nonce=YOUR_API_NONCE&loginKey=" + loginKey;

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showCards(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Checked because the fragment may already be detached when the error comes back.
                if (getContext() != null)
                    Toast.makeText(getContext(), R.string.error_no_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built on each call; Volley asks for it when it encodes the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("field", "wallet");
                return params;
            }
        };
        // Runs from onCreateView, while the fragment is attached and getContext is set.
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
    }

    private void showCards(String response) {
        // the view may be gone by the time the answer arrives
        if (getView() == null)
            return;
        try {
            JSONObject responseData = new JSONObject(response);
            // optString gives empty text when err is missing, so this branch does not throw.
            if (responseData.getInt("status") != 200) {
                Toast.makeText(getContext(), responseData.optString("err"), Toast.LENGTH_SHORT).show();
                return;
            }
            // The array is turned back into a string so that Gson can read every card in one pass.
            WalletCard[] cards = new Gson().fromJson(responseData.getJSONArray("data").toString(), WalletCard[].class);
            // Cleared before adding, so a reload does not stack the cards twice.
            cardList.removeAllViews();
            for (WalletCard card : cards)
                cardList.addView(cardView(card));
        } catch (Exception e) {
            // A bad body, a missing key or a bad colour is only printed; cards added before the
            // failure stay on screen.
            e.printStackTrace();
        }
    }

    private View cardView(WalletCard card) {
        View view = getLayoutInflater().inflate(R.layout.wallet_card, cardList, false);
        // parseColor takes "#RRGGBB" or "#AARRGGBB" (for example "#FF8800") and throws
        // IllegalArgumentException otherwise; showCards catches that.
        view.setBackgroundColor(Color.parseColor(card.getBackgroundColor()));
        ((TextView) view.findViewById(R.id.card_title)).setText(card.getTitle());
        ((TextView) view.findViewById(R.id.card_subtitle)).setText(card.getSubtitle());
        ((TextView) view.findViewById(R.id.card_balance)).setText(card.getBalance());

        LinearLayout buttons = view.findViewById(R.id.card_buttons);
        for (WalletCard.Button cardButton : card.getButtons()) {
            Button button = new Button(getContext());
            button.setText(cardButton.getText());
            button.setBackgroundColor(Color.parseColor(cardButton.getBackgroundColor()));
            button.setTextColor(Color.parseColor(cardButton.getColor()));
            // The action string goes unchanged to the host, which decides what it opens.
            button.setOnClickListener(v -> listener.onScreenAction(cardButton.getAction()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 8 dp, converted to pixels for this screen's density, spaces each button from the
            // next.
            params.setMarginEnd((int) AppUtils.dpToPx(8, getContext()));
            buttons.addView(button, params);
        }
        return view;
    }
}
