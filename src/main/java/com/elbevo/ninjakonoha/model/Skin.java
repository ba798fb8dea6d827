/*
 * Immutable value holder for three strings, set once by the constructor and exposed only through
 * getters.
 */
package com.elbevo.ninjakonoha.model;

public class Skin {
    private final String name;
    private final String install;
    private final String view;
    
    public String getName() {
        return name;
    }

    public String getInstall() {
        return install;
    }

    public String getView() {
        return view;
    }
    
    
    /**
     * Stores arguments as given; nulls are accepted without checks.
     */
    public Skin(String name, String install, String view) {
        this.name = name;
        this.install = install;
        this.view = view;
    }

}
