/*
 * Shows the rooms of one floor in a two-column grid and returns the user's pick to
 * SelectRoomActivity. newInstance packs the floor and preselected index into arguments, and
 * onCreate reads them back. onCreateView builds the grid and the touch listener. onViewCreated
 * loads the rooms through RoomListPresenter, which calls showRooms straight away. onDestroyView
 * undoes the view setup and detaches the presenter, so a later view creation rebuilds it all.
 */
package com.zenlavex.homemate.roomfloor.select;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.roomfloor.drag.RecyclerTouchListener;

import java.util.List;

public class SelectRoomFragment extends Fragment implements SelectRoomContract.RoomListCallback {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private Floor floor;
    private int selectedIndex;
    private List<Room> rooms;

    private RoomSelectAdapter adapter;
    private RoomListPresenter presenter;
    private RecyclerTouchListener itemClickListener;
    private RecyclerView.ItemDecoration itemDecoration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter = null;
        }

        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_room, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rooms_rv);
        emptyView = (TextView) rootView.findViewById(R.id.empty_tv);

        // The preselected index goes to the adapter now, and the adapter receives its rooms later
        // in showRooms.
        adapter = new RoomSelectAdapter(getActivity(), selectedIndex);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        itemClickListener = new RecyclerTouchListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                // rooms stays null until a non-empty list has been shown, so taps before then are
                // ignored.
                if (rooms != null) {

                    // The whole list and the tapped position are passed on; the cast assumes the
                    // host activity is SelectRoomActivity.
                    if (holder.getAdapterPosition() > -1) {
                        ((SelectRoomActivity) getActivity()).finishWithResult(rooms, holder.getAdapterPosition());
                    }

                }
            }

            @Override
            public void onItemLongPress(RecyclerView.ViewHolder viewHolder) {

            }
        };
        recyclerView.addOnItemTouchListener(itemClickListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new RoomListPresenter(getActivity()).setView(this);
        // floor comes from the arguments read in onCreate, so the fragment must be created through
        // newInstance.
        presenter.loadRooms(floor.getFloorId());
    }

    public static SelectRoomFragment newInstance(Floor floor, int selectedIndex) {
        SelectRoomFragment fragment = new SelectRoomFragment();
        Bundle args = new Bundle();
        args.putSerializable("it_floor", floor);
        args.putInt("it_selected_index", selectedIndex);
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {
        floor = (Floor) getArguments().getSerializable("it_floor");
        // When the arguments hold no index, -1 is used, which skips the scroll in showRooms.
        selectedIndex = getArguments().getInt("it_selected_index", -1);
    }

    @Override
    public void showRooms(List<Room> rooms) {
        // An empty list shows the empty text and leaves the rooms field as it was.
        if (rooms.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            this.rooms = rooms;
            adapter.setRooms(rooms);
            if (selectedIndex >= 0) {
                // Scrolls so the preselected room is in view, for example position 2 when
                // newInstance was given 2.
                recyclerView.getLayoutManager().scrollToPosition(selectedIndex);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is released and nulled, and the touch listener is removed, so none of them
        // outlive the destroyed view hierarchy.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.removeOnItemTouchListener(itemClickListener);
        }
        itemDecoration = null;
        itemClickListener = null;
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }
}
