package cn.com.daltalix.oxygen.view;

/**
 * Told by SwitchLayout which page the user swiped to.
 */
public interface OnViewChangeListener {
    void onViewChanged(int whichScreen);
}
