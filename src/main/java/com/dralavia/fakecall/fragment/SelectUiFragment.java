/*
 * Shows a grid of Ui entries passed in through the fragment arguments and acts on a tap according
 * to the entry's id. Id -1000 opens ScreenShotActivity. A positive id is saved with
 * AppUtils.setDeviceType and then closes the host activity. Any other id does nothing, and each
 * handled tap is also logged to analytics.
 */
package com.dralavia.fakecall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dralavia.fakecall.R;
import com.dralavia.fakecall.adapter.UiAdapter;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.AppUtils;
import com.dralavia.fakecall.menu.ScreenShotActivity;
import com.dralavia.fakecall.obj.Ui;

import java.util.ArrayList;

public class SelectUiFragment extends Fragment {

    /**
     * The list goes into the arguments as a Serializable, so onCreateView reads it back from
     * there, including after the fragment is recreated.
     */
    public static SelectUiFragment newInstance(int index, ArrayList<Ui> array) {
        SelectUiFragment fragment = new SelectUiFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putSerializable("array", array);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_call_page_fragment, null);
        // Without arguments, or when the list is null, the layout is returned with no adapter and
        // no click handling.
        if (getArguments() == null) return view;
        final ArrayList<Ui> uis = (ArrayList<Ui>) getArguments().getSerializable("array");

        if (uis != null) {
            GridView gridView = view.findViewById(R.id.grid_view);
            UiAdapter adapter = new UiAdapter(getActivity(), uis);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Ui ui = uis.get(position);
                    if (ui.getId() == -1000) {
                        getActivity().startActivity(new Intent(getActivity(), ScreenShotActivity.class));
                        AnalyticsHelper.trackEventWithCategory(getActivity(),
                                "选择来电界面页", "不能找到对应界面", "点击不能找到对应界面按钮", null);
                    } else if (ui.getId() > 0) {
                        AppUtils.setDeviceType(getActivity(), ui.getId());
                        AnalyticsHelper.trackEventWithCategory(getActivity(),
                                "选择来电界面页", "选择来电界面：" + AppUtils.getUiName(getActivity(), ui.getId())
                                , "点击来电界面", null);
                        // The host activity is finished right after the choice is saved, so one
                        // tap both selects and closes the screen.
                        getActivity().finish();
                    }
                }
            });
        }

        return view;
    }
}
