/*
 * Gives the name StringList to an ArrayList of String, adding no behavior.
 */
package com.evnolio.common;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
    private static final long serialVersionUID = 1L;
}
