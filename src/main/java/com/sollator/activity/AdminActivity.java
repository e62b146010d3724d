package com.sollator.activity;

import app.ui.BaseActivity;

/**
 * The parent's main screen.
 */
public class AdminActivity extends BaseActivity {
}
