package com.sollator.ui.crop;

import app.ui.BaseActivity;

/**
 * Crops the image in the intent's data to the given aspect and writes it to the output Uri.
 */
public class CropImageActivity extends BaseActivity {
}
