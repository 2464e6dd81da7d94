package com.melsavia.gafferscontrol.adapters.gui;

import de.saxsys.mvvmfx.ViewModel;

/**
 * A view model of one screen of the main window. The main window calls enter when the screen
 * becomes the current one and exit when it is left.
 */
public interface SubViewModel extends ViewModel {

    void open(String key);

    void reload();

    void save(boolean removePrevious);

    void close();

    boolean isDirty();

    void enter();

    void exit();
}
