package com.obdera.med.mobileClass.phone.shopping.ui;

// Placeholder until the shopping issue lands
public class ShoppingActivity extends android.app.Activity {}
