/*
 * Inflates the last guide layout and binds its single button, whose click handler swaps the host
 * activity for StartActivity; unlike the other guide pages, this one holds a view reference and a
 * listener.
 */
package com.garnedor.mep.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garnedor.mep.R;
import com.garnedor.mep.activity.StartActivity;
import com.garnedor.mep.customView.OnMultiClickListener;

/**
 * 引导页第3页：点击“立即体验”进入启动页，并关闭引导页
 */
public class Welcome3Fragment extends Fragment {

    private Button btn_start;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome3, container, false);
        // The cast requires R.id.btn_start in fragment_welcome3 to be a Button.
        btn_start = (Button) view.findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // StartActivity writes "firstLog", so the next start skips the guide.
                Intent intent = new Intent(getActivity(), StartActivity.class);
                startActivity(intent);
                // Finishing after startActivity takes the guide off the back stack, so Back from
                // StartActivity does not return to it.
                getActivity().finish();
            }
        });
        return view;
    }
}
