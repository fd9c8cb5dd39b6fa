/*
 * Extends MyApplication so that both showToast overloads are posted to the main thread, letting
 * any thread ask for a toast. It also keeps its own static instance, set at the start of onCreate
 * before the base onCreate sets the base one.
 */
package cn.com.daltalix.oxygen.activity;

import org.androidannotations.api.UiThreadExecutor;

public final class MyApplication_
    extends MyApplication
{


    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Separate from the base class's field; once onCreate has run, both refer to the same object.
     */
    private static MyApplication instance;

    @Override
    public void onCreate() {
        instance = this;
        initialize();
        super.onCreate();
    }

    private void initialize() {

    }

    @Override
    public void showToast(final int text) {
        // Both showToast overloads pass the base call to UiThreadExecutor.runTask inside a Runnable
        // instead of calling it directly.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyApplication_.super.showToast(text);
            }
        }
        , 0);
     }

    @Override
    public void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyApplication_.super.showToast(text);
            }
        }
        , 0);
    }
}
