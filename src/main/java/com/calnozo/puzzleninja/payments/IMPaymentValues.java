/*
 * Gathers payment account credentials and four billing product identifiers as public string
 * constants that payment code reads directly.
 */
package com.calnozo.puzzleninja.payments;

public class IMPaymentValues
{
   public static final String USERNAME          = "YOUR_USERNAME";
   public static final String PASSWORD          = "YOUR_PASSWORD";
   public static final String BILLING_PRODUCT_ID_1 = "91000052";
   public static final String BILLING_PRODUCT_ID_2 = "91000052";
   public static final String BILLING_PRODUCT_ID_3 = "91000052";
   public static final String BILLING_PRODUCT_ID_4 = "91000052";
}
