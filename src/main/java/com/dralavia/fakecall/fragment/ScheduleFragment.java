/*
 * Shows the scheduled fake calls and messages stored in CallRepository as one list, newest first,
 * and lets the user edit one, delete one or delete them all. onResume rebuilds the list and a
 * fresh adapter through loadItems, so changes made in EditActivity appear on return. A single
 * delete updates the in-memory list directly, while delete-all removes every record from the
 * repository and then reloads. An ad card from ScheduleCardCache is shown in the native ad
 * container and is resumed or paused along with the fragment.
 */
package com.dralavia.fakecall.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dralavia.fakecall.R;
import com.dralavia.fakecall.ads.ScheduleCardCache;
import com.dralavia.fakecall.adapter.ScheduleListAdapter;
import com.dralavia.fakecall.data.CallRepository;
import com.dralavia.fakecall.util.AnalyticsHelper;
import com.dralavia.fakecall.util.CallAlarmHelper;
import com.dralavia.fakecall.menu.EditActivity;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.obj.Msg;
import com.dralavia.fakecall.obj.ScheduleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScheduleFragment extends Fragment {
    private ListView scheduleList;
    private ScheduleListAdapter adapter;
    private ArrayList<ScheduleItem> scheduleItems;

    private final int pageType = 1;
    /**
     * Set while the delete-all dialog is open so that a second tap on the menu item does not stack
     * another dialog; OK, Cancel and cancelling the dialog each clear it.
     */
    private boolean deleting = false;
    /**
     * Set in onCreateView; refreshAd does nothing until then.
     */
    private LinearLayout adContainer;

    /**
     * Stores the index in the arguments bundle, which survives fragment recreation.
     */
    public static ScheduleFragment newInstance(int index) {
        ScheduleFragment fragment = new ScheduleFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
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
        View view = inflater.inflate(R.layout.schedule_layout, null);
        adContainer = view.findViewById(R.id.native_ad_layout);
        scheduleList = view.findViewById(R.id.scheduleListList);
        scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only positions within scheduleItems are handled; a tap on any other row does
                // nothing.
                if (position < scheduleItems.size()) {
                    AnalyticsHelper.trackEventWithCategory(ScheduleFragment.this.getActivity(), "Schedule页", "编辑信息", "轻点列表", null);
                    final ScheduleItem item = scheduleItems.get(position);
                    // Type 0 is a call and type 1 a message. Both open EditActivity with model set
                    // to the type and _id set to the record id, and other types are ignored.
                    switch (item.getType()) {
                        case 0:
                            // 启动编辑来电
                            Intent callIntent = new Intent(ScheduleFragment.this.getActivity(), EditActivity.class);
                            callIntent.putExtra("model", 0);
                            callIntent.putExtra("_id", item.getId());
                            startActivity(callIntent);
                            break;
                        case 1:
                            // 启动编辑来信
                            Intent messageIntent = new Intent(ScheduleFragment.this.getActivity(), EditActivity.class);
                            messageIntent.putExtra("model", 1);
                            messageIntent.putExtra("_id", item.getId());
                            startActivity(messageIntent);
                            break;
                        default:
                            break;

                    }

                }
            }
        });
        scheduleList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                if (position < scheduleItems.size()) {
                    final ScheduleItem item = scheduleItems.get(position);
                    // Type 2 rows can't be deleted: the long press is consumed without a dialog.
                    if (item.getType() == 2) {
                        return true;
                    }
                    AnalyticsHelper.trackEventWithCategory(ScheduleFragment.this.getActivity(), "Schedule页", "删除信息", "长按列表", null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleFragment.this.getActivity());
                    builder.setMessage(getString(R.string.schedule_deletedialog_message_text));
                    builder.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Checked again at confirmation because loadItems in onResume
                                    // can replace scheduleItems while the dialog is open.
                                    if (position < scheduleItems.size()) {
                                        switch (item.getType()) {
                                            case 0:
                                                // 删除来电
                                                CallAlarmHelper.cancelCall(ScheduleFragment.this.getActivity(), item.getId());
                                                CallRepository.getInstance().deleteCall(ScheduleFragment.this
                                                        .getActivity(), item
                                                        .getId());
                                                // Removes the row locally instead of reloading, so
                                                // the list keeps its order and the adapter only
                                                // redraws.
                                                scheduleItems.remove(position);
                                                adapter.notifyDataSetChanged();
                                                break;
                                            case 1:
                                                //删除来信
                                                CallRepository.getInstance().deleteMessage(ScheduleFragment.this
                                                                .getActivity(),
                                                        item.getId());
                                                scheduleItems.remove(position);
                                                adapter.notifyDataSetChanged();
                                                break;
                                            default:
                                                break;

                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(getString(R.string.lib_cancel), null);
                    builder.show();
                }
                // Returning true consumes the long press, even when the position is out of range,
                // so no item click follows it.
                return true;
            }
        });

        // Shows the cached ad card as soon as the view exists; refreshAd repeats this later for
        // the same container.
        ScheduleCardCache.getInstance().show(getActivity(), adContainer);

        return view;
    }

    public void refreshAd() {
        if (adContainer != null) {
            ScheduleCardCache.getInstance().show(getActivity(), adContainer);
        }
    }

    @Override
    public void onResume() {
        // The shown card is resumed while this fragment is visible. onPause pauses it and calls
        // preloadBackup() again.
        ScheduleCardCache.getInstance().resume();
        super.onResume();
        // loadItems runs on every resume and re-reads the repository, so records added or edited
        // in EditActivity are listed.
        loadItems();
    }

    @Override
    public void onPause() {
        ScheduleCardCache.getInstance().pause();
        ScheduleCardCache.getInstance().preloadBackup(getActivity());
        super.onPause();
    }

    /**
     * 加载日程列表
     */
    private void loadItems() {
        // A new list is built on each call, so the adapter is recreated at the end rather than
        // notified of changes.
        scheduleItems = new ArrayList<ScheduleItem>();
        scheduleItems.clear();
        ArrayList<Msg> messages = CallRepository.getInstance().getMessages(getActivity());
        for (int i = 0; i < messages.size(); i++) {
            Msg msg = messages.get(i);
            ScheduleItem item = new ScheduleItem();
            // Messages become type 1 items that carry name, number and time.
            item.setType(1);
            item.setId(msg.getId());
            item.setName(msg.getName());
            item.setNumber(msg.getNumber());
            item.setTime(msg.getTime());
            scheduleItems.add(item);
        }

        ArrayList<Call> calls = CallRepository.getInstance().getCalls(getActivity());
        for (int i = 0; i < calls.size(); i++) {
            Call call = calls.get(i);
            ScheduleItem item = new ScheduleItem();
            // Calls become type 0 items and, unlike messages, also carry their message text.
            item.setType(0);
            item.setId(call.getId());
            item.setName(call.getName());
            item.setNumber(call.getNumber());
            item.setTime(call.getTime());
            item.setMessage(call.getMessage());
            scheduleItems.add(item);
        }

        // Sorts by time in descending order: rt.compareTo(lt) puts larger times first, so items at
        // 200 and 100 are listed as 200, 100. Messages and calls end up interleaved by time, and
        // the stable sort keeps messages ahead of calls when their times are equal.
        Collections.sort(scheduleItems, new Comparator<ScheduleItem>() {
            @Override
            public int compare(ScheduleItem lhs, ScheduleItem rhs) {
                Long lt = lhs.getTime();
                Long rt = rhs.getTime();
                return rt.compareTo(lt);
            }
        });

        adapter = new ScheduleListAdapter(getActivity(), scheduleItems);
        scheduleList.setAdapter(adapter);
    }

    /**
     * 确认删除所有的信息
     */
    private void confirmDeleteAll() {
        // Does nothing when there is nothing to delete or when a delete-all dialog is already up.
        if (scheduleItems == null || scheduleItems.size() == 0) return;
        if (deleting) return;
        deleting = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.delete_all));
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes every listed record from the repository, cancelling call alarms
                        // first, and then reloads instead of removing rows one by one; the button
                        // closes the dialog by itself.
                        deleting = false;
                        int size = scheduleItems.size();
                        for (int i = 0; i < size; i++) {
                            ScheduleItem item = scheduleItems.get(i);
                            switch (item.getType()) {
                                case 0:
                                    // 删除来电
                                    CallAlarmHelper.cancelCall(ScheduleFragment.this.getActivity(), item.getId());
                                    CallRepository.getInstance().deleteCall(ScheduleFragment.this.getActivity(), item.getId());

                                    break;
                                case 1:
                                    //删除来信
                                    CallRepository.getInstance().deleteMessage(ScheduleFragment.this.getActivity(), item.getId());

                                    break;
                                default:
                                    break;

                            }
                        }
                        // The reload reads the repository again, so the list shows whatever
                        // records remain after the deletes.
                        loadItems();
                    }
                });
        builder.setNegativeButton(getString(R.string.lib_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleting = false;
                        dialog.dismiss();
                    }
                });
        // Dismissing with the back key calls neither button, so this clears the guard and lets the
        // menu item open the dialog again.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deleting = false;
            }
        });
        builder.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Item id 1 is what onOptionsItemSelected matches to start delete-all.
            MenuItem item = menu.add(0, 1, 0, getString(R.string.delete_all));
            item.setIcon(R.drawable.ic_delete_white_24dp);
            MenuItemCompat.setShowAsAction(item,
                    MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // 删除所有的内容
                AnalyticsHelper.trackEventWithCategory(ScheduleFragment.this.getActivity(), "Schedule页", "删除所有信息", "点击删除按钮", null);
                confirmDeleteAll();
                break;
            default:
                break;
        }
        // Reports every selection as handled, whether or not its id was matched.
        return true;
    }

}
