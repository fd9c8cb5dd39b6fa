package cn.com.daltalix.oxygen.activity;

import o2.b_2;

/**
 * Keeps its own static instance, separate from MyApplication.instance.
 */
public final class MyApplication_
    extends MyApplication
{


    public static MyApplication getInstance() {
        return instance2;
    }

    private static MyApplication instance2;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, like the base class, so getInstance works during
        // startup.
        instance2 = this;
        initialize();
        super.onCreate();
    }

    private void initialize() {

    }

    @Override
    public void showToast(final int text) {
        // Both showToast overloads pass the base call to b_2.d inside a Runnable instead of
        // calling it directly.
        b_2.d("", new Runnable() {
            @Override
            public void run() {
                MyApplication_.super.showToast(text);
            }
        }
        , 0);
     }

    @Override
    public void showToast(final String text) {
        b_2.d("", new Runnable() {
            @Override
            public void run() {
                MyApplication_.super.showToast(text);
            }
        }
        , 0);
    }
}
