package com.sellelor.library.im.listener;

/**
 * clear the last draft listener
 */

public interface ClearLastDraftListener {

    /**
     * Callback asking the implementer to discard the last saved draft.
     */
    public void clearLastDraft();

}
