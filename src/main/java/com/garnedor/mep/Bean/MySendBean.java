/*
 * Holds a single private title String, which starts out null.
 */
package com.garnedor.mep.Bean;

public class MySendBean {
    private String title;
}
