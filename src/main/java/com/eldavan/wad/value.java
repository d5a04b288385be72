package com.eldavan.wad;

/**
 * Holds some common data shared between the app's activities.
 * It can be used to work like a data cache
 * 
 */
public class value {

static int offline=0;
static int prefill = 0;
static String name = null;
static String email =null;
static String gender = null;
static int birthyear;

}
