package com.branevan.page29_tab2;

public class BR {
  public static final int _all = 0;
}
