package com.android.network;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Consent dialog whose layout comes from the subclass. The agree button opts in, the disagree
 * button opts out, and either closes the dialog.
 */
public abstract class PeerConsentDialog extends DialogFragment {
    private View contentView;

    protected abstract int get_layout_id();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(get_layout_id(), viewGroup, false);
        init(view);
        return view;
    }

    protected void init(View view) {
        contentView = view;
        view.findViewById(R.id.btn_peer).setOnClickListener(v -> {
            BrightApi.externalOptIn(getActivity());
            dismiss();
        });
        view.findViewById(R.id.btn_not_peer).setOnClickListener(v -> {
            BrightApi.optOut(getActivity());
            dismiss();
        });
        setPrivacyLinks();
        resize();
    }

    /**
     * Wraps the content, as a platform dialog does by default.
     */
    protected void resize() {
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void setPrivacyLinks() {
        TextView linksTextView = contentView.findViewById(R.id.linksTextView);
        linksTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
