/*
 * Empty activity that takes all behaviour from BaseFragmentActivity.
 */
package com.zallania.jalsatec.mustering.activity;

import com.zallania.jalsatec.activity.main.BaseFragmentActivity;

public class NewMusterEventDetailsActivity extends BaseFragmentActivity {
}
