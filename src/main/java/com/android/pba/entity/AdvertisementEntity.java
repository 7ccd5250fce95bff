package com.android.pba.entity;

/**
 * An item of the hot-products list that FuturePresenter parses and hands to its view. No built code
 * reads its fields, so it holds none.
 */
public class AdvertisementEntity {
}
