package com.sellelor.calendar;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class providing the adapter to populate pages inside of
 * a ViewPager.
 */
public abstract class PagerAdapter {
    
    /**
     * Constant value that can be returned from
     * {@link #getItemPosition} to indicate that the
     * item should be removed at its current position.
     */
    public static final int POSITION_NONE = -2;

    /**
     * Constant value that can be returned from
     * {@link #getItemPosition} to indicate that the
     * item is at its same position in the new dataset.
     */
    public static final int POSITION_UNCHANGED = -1;

    /**
     * Observers are added only through the package-private register methods. notifyDataSetChanged
     * reports a change to every one of them.
     */
    private DataSetObservable mObservable = new DataSetObservable();

    /**
     * Return the number of views available.
     */
    public abstract int getCount();

    /**
     * Called when a change in the shown pages is going to start being made.
     * 
     * @param container The containing View which is displaying this adapter's
     * page views.
     */
    public void startUpdate(ViewGroup container) {
        // Each ViewGroup overload only casts and forwards to its View overload. A subclass may
        // override either one, but overriding the ViewGroup form means the View form is never
        // reached through it.
        startUpdate((View) container);
    }

    public void startUpdate(View container) {
    }

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate}.
     * 
     * @param container The containing View in which the page will be shown.
     * @param position The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        // Unless a subclass overrides one of the two instantiateItem overloads, this call ends in
        // the throw below.
        return instantiateItem((View) container, position);
    }

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate}.
     * 
     * The default implementation is not
     * supported and will throw UnsupportedOperationException.
     * 
     * @param container The containing View in which the page will be shown.
     * @param position The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    public Object instantiateItem(View container, int position) {
        // This throws on purpose, so a subclass that forgets to override instantiateItem fails as
        // soon as a page is requested.
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /**
     * Remove a page for the given position.  The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
     * 
     * @param container The containing View from which the page will be removed.
     * @param position The page position to be removed.
     * @param object The same object that was returned by
     * {@link #instantiateItem(View, int)}.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This forwards to the View overload, which throws unless one of the two destroyItem forms
        // is overridden.
        destroyItem((View) container, position, object);
    }

    /**
     * Remove a page for the given position.  The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(View)}.
     * 
     * The default implementation is not
     * supported and will throw UnsupportedOperationException.
     * 
     * @param container The containing View from which the page will be removed.
     * @param position The page position to be removed.
     * @param object The same object that was returned by
     * {@link #instantiateItem(View, int)}.
     */
    public void destroyItem(View container, int position, Object object) {
        // This throws on purpose, like instantiateItem. A subclass that creates pages must also
        // override a removal method.
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

	/**
     * Called to inform the adapter of which item is currently considered to
     * be the "primary", that is the one show to the user as the current
     * page.
     * 
     * @param container The containing View from which the page will be removed.
     * @param position The page position that is now the primary.
     * @param object The same object that was returned by
     * {@link #instantiateItem(View, int)}.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // This forwards to the View overload, which does nothing by default. Overriding it is
        // optional.
        setPrimaryItem((View) container, position, object);
    }

    /**
     * Called to inform the adapter of which item is currently considered to
     * be the "primary", that is the one show to the user as the current
     * page.
     * 
     * @param container The containing View from which the page will be removed.
     * @param position The page position that is now the primary.
     * @param object The same object that was returned by
     * {@link #instantiateItem(View, int)}.
     */
    public void setPrimaryItem(View container, int position, Object object) {
    }

    /**
     * Called when the a change in the shown pages has been completed.  At this
     * point you must ensure that all of the pages have actually been added or
     * removed from the container as appropriate.
     * @param container The containing View which is displaying this adapter's
     * page views.
     */
    public void finishUpdate(ViewGroup container) {
        // This forwards to the View overload, which does nothing by default. Pages added or
        // removed lazily must be settled by the time this returns.
        finishUpdate((View) container);
    }

    /**
     * Called when the a change in the shown pages has been completed.  At this
     * point you must ensure that all of the pages have actually been added or
     * removed from the container as appropriate.
     * 
     * @param container The containing View which is displaying this adapter's
     * page views.
     */
    public void finishUpdate(View container) {
    }

    /**
     * Return true if the value returned from {@link #instantiateItem(View, int)}
     * is the same object as the {@link android.view.View} added to the View.
     * 
     * @param view Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Save any instance state associated with this adapter and its pages that should be
     * restored if the current UI state needs to be reconstructed.
     * 
     * @return Saved state for this adapter
     */
    public Parcelable saveState() {
        // Returning null means the adapter has no state to save. restoreState is then given
        // nothing useful to restore.
        return null;
    }

    /**
     * Restore any instance state associated with this adapter and its pages
     * that was previously saved.
     *
     * @param state State previously saved
     * @param loader A ClassLoader that should be used to instantiate any restored objects
     */
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    
    /**
     * Return the title of the item at <code>position</code>. This could be the title
     * that represents this item, or null. If this method returns null,
     * no title will be set for the item at <code>position</code>.
     *
     * @param position Position within this adapter
     * @return Title representing the item at <code>position</code> or null
     */
    public CharSequence getPageTitle(int position) {
        // A null title means no title is set for the page.
        return null;
    }

    /**
     * Returns the proportional width of a given page as a percentage of the
     * ViewPager's measured width from (0.f-1.f]
     *
     * @param position The position of the page requested
     * @return Proportional width for the given page position
     */
    public float getPageWidth(int position) {
        // The value is a fraction of the pager's measured width in (0, 1]. For example, 0.5 makes
        // a page half as wide as the pager, and 1 fills it.
        return 1.f;
    }

    /**
     * Returns the proportional height of a given page as a percentage of the
     * ViewPager's measured height from (0.f-1.f]
     *
     * @param position The position of the page requested
     * @return Proportional height for the given page position
     */
    public float getPageHeight(int position) {
        // The value is a fraction of the pager's measured height in (0, 1]. The default of 1 fills
        // the full height.
        return 1.f;
    }

    /**
     * This method may be called by the ViewPager to obtain a different view state
     * when the output of {@link #isViewFromObject(android.view.View, Object)}.
     * The default implementation returns {@link #POSITION_UNCHANGED}.
     * 
     * @param object Object representing an item, previously returned by a call to
     * {@link #instantiateItem(android.view.View, int)}.
     * @return object's new position index from [0, {@link #getCount()}),
     *         {@link #POSITION_UNCHANGED} if the object's position has not changed,
     *         or {@link #POSITION_NONE} if the item is no longer present.
     */
    public int getItemPosition(Object object) {
        // The default keeps every item at its position. Override this and return POSITION_NONE
        // (-2) for items that must be removed, or a new index in [0, getCount()).
        return POSITION_UNCHANGED;
    }

    /**
     * This method should be called by the application if the data backing this adapter has changed
     * and associated views should update.
     */
    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    /**
     * Register an observer to receive callbacks related to the data of this adapter changing.
     * The observer will receive all events described in the {@link DataSetObserver} abstract class.
     *
     * @param observer Observer to register
     * 
     * @see DataSetObserver
     */
    void registerDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws if the same observer is registered twice or if the observer is
        // null. Only classes in this package can call this.
        mObservable.registerObserver(observer);
    }

    /**
     * Unregister an observer from callbacks related to the data of this adapter.
     * The observer will no longer receive events described in the {@link DataSetObserver} abstract class.
     *
     * @param observer Observer to unregister
     * 
     * @see DataSetObserver
     */
    void unregisterDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws if the observer was never registered. Callers must pair each
        // unregister with an earlier register.
        mObservable.unregisterObserver(observer);
    }

}
