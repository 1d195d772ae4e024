/*
 * Contract for controllers that each hold an IModel, can link to a parent controller, and handle
 * integer message IDs with variable arguments.
 */
package com.dratevik.wildbirds.app.mvc;

public interface IController {

    public static final int MESSAGE_100 = 100;
    public static final int MESSAGE_101 = 101;
    public static final int MESSAGE_102 = 102;

    public static final int MESSAGE_1000 = 1000;

    IModel getModel();

    void setModel(IModel model);

    IController getParentController();

    void setParentController(IController parentController);

    boolean processMessage(int messageID, Object... messageParams);
}
