package com.android.pba.entity.event;

/**
 * Received by the product page, which then shows the shared cart count again. It carries no data.
 */
public class MerchantInfoEvent {
}
