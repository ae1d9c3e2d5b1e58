/*
 * Fragment whose entire view is a centered TextView built in code that shows the "title" argument.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseFragment;

import org.androidannotations.annotations.EFragment;

@EFragment
public class VpSimpleFragment extends BaseFragment{


    /**
     * Kept only when the fragment has no arguments at all.
     */
    private String title = "DefaultValue";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arg = getArguments();
        // Bundle.getString returns null for a missing key, so arguments without "title" replace
        // the default with null.
        if (arg != null) {
            title = arg .getString("title");
        }
        TextView textView = new TextView(getActivity());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

}
