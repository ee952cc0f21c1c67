package org.selmeno.mypath.framework;

import android.os.Bundle;

/**
 * Extends the default activity class for non-drawer pages with some necessary extensions to
 * support our application so we don't have to repeat so much code.
 */
public abstract class ChoosewellNoDrawerActivity extends ChoosewellActivity {
   /**
    * The content view is set after super.onCreate, so the databases are already open when the
    * layout is built.
    */
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(this.getActivityLayout());
    }
}
