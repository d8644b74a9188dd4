package com.elrotro.mgarden.stages.classes;

import java.util.Observable;

/**
 * Tells the class stages that the class list changed on the server (a purchase finished), so they
 * fetch it again.
 */
public class ClazzObservable extends Observable {
    private static ClazzObservable instance;

    public static synchronized ClazzObservable getInstance() {
        if (instance == null) {
            instance = new ClazzObservable();
        }
        return instance;
    }

    @Override
    public void notifyObservers(Object arg) {
        // Observable only notifies while its changed flag is set; notifyObservers() ends here too.
        setChanged();
        super.notifyObservers(arg);
    }
}
