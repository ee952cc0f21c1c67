package org.selmeno.mypath.framework;

import android.content.Intent;

/**
 * Gives activities and fragments a common way to reach the host activity and open new fragments
 * from intents.
 */
public interface IChoosewellUi extends IChoosewellBase {
    ChoosewellActivity getChoosewellActivity();

    void showNewFragment(Intent intent);

    void showNewFragment(Intent intent, boolean animate);

    void showNewFragment(Intent intent, boolean animate, boolean remove);
}
