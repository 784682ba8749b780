@file:JvmName("BillingIapServiceKt")

package com.garvono.dev

private const val TAG = "BillingIapService1"
