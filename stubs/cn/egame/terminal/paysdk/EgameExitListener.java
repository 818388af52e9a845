/*
 * Stand-in for the egame pay SDK's exit listener, which no registry here serves.
 */
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
    void exit();

    void cancel();
}
