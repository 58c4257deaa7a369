/*
 * Immutable code and name pair fixed by the constructor; toString returns only the name, so string
 * conversion shows the name and drops the code.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata;

public class CodeName {
    private String code;
    private String name;

    public CodeName(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
