/*
 * Callbacks through which the room editor's presenter reports success, messages, progress and
 * image updates to the view.
 */
package com.zenlavex.homemate.roomfloor.room;

/**
 * The room editor's view.
 */
public interface RoomEditContract {

    interface RoomEditCallback {
        void onAddSuccess();

        void onModifySuccess();

        void showMessage(String message);

        void showProgress(boolean show);

        void onImageUpdated(String roomId);
    }
}
