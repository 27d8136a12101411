/*
 * Stand-in for Marmalade's loader activity (a whole host program that cannot be had here): the
 * activity that runs the native app, reachable as m_Activity once created.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity {
    public static LoaderActivity m_Activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Activity = this;
    }
}
