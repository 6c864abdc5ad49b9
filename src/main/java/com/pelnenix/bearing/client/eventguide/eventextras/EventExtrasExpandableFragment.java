package com.pelnenix.bearing.client.eventguide.eventextras;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.MenuItemSelectionHandler;

/**
 * The drawer's extras: the diagnostic tool option, which opens the diagnostic tool.
 */
public class EventExtrasExpandableFragment extends Fragment {

    private TextView diagnosticTool;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        diagnosticTool = new TextView(inflater.getContext());
        diagnosticTool.setText(R.string.diagnostic_tool);
        diagnosticTool.setPadding(32, 32, 32, 32);
        diagnosticTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MenuItemSelectionHandler.MenuItemSelectionActions) getActivity()).showDiagnosticTool();
            }
        });
        return diagnosticTool;
    }

    public void hideDiagnosticTool() {
        if (diagnosticTool != null) {
            diagnosticTool.setVisibility(View.GONE);
        }
    }
}
