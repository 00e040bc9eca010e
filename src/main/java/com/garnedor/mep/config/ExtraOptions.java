/*
 * Exposes a static provide method whose body is empty, so calls change nothing.
 */
package com.garnedor.mep.config;

public class ExtraOptions {

    public static void provide() {
    }
}
