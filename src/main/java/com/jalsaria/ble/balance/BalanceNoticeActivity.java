/*
 * Declares an empty class with no fields or methods; nothing here runs.
 */
package com.jalsaria.ble.balance;

public class BalanceNoticeActivity {

}
