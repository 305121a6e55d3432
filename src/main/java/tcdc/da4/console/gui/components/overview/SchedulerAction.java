/*
 * Starts or stops the backup system's scheduler, with one instance built for each direction. Each
 * instance observes the OverviewModel and recomputes its enabled state from the model's scheduler
 * flag on every notification. As a result, only the action that fits the current scheduler state
 * can be used.
 */
package tcdc.da4.console.gui.components.overview;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

import tcdc.common.threading.ThreadingException;
import tcdc.da4.PlasticineException;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;

/**
 * This action will start or stop the job scheduler (depending on how it is constructed)
 */
public class SchedulerAction extends AbstractAction implements Observer {
    private static final Logger log = Logger.getLogger(SchedulerAction.class);
    private BackupSystem server;
    private boolean isStartAction;

    public SchedulerAction(BackupSystem server, boolean isStartAction) {
        super(isStartAction ? "&Start Scheduler" : "S&top Scheduler");
        if (isStartAction) {
            setToolTipText("Start the Job Scheduler, on the backup server");
        } else {
            setToolTipText("Stop the Job Scheduler, on the backup server");
        }
        this.server = server;
        this.isStartAction = isStartAction;

        // A failed registration is only logged. The action then keeps the enabled state set below
        // and stops following the scheduler.
        try {
            server.getOverviewModel().addObserver(this);
        } catch (Exception e) {
            log.error("Error attaching as an observer", e);
        }

        // Sets the initial enabled state; subjectNotification ignores its arguments, so passing
        // nulls is fine.
        subjectNotification(null, null);
    }

    /**
     * Errors are only logged; no dialog is shown.
     */
    public void run() {
        try {
            if (isStartAction) {
                startServer();
            } else {
                stopServer();
            }
        } catch (Exception e) {
            log.error("Error " + (isStartAction ? "starting" : "stopping") + " the scheduler", e);
        }
    }

    void stopServer() throws ThreadingException, RemoteException, PlasticineException {
        server.getScheduler().stop();
    }

    void startServer() throws ThreadingException, RemoteException, PlasticineException {
        server.getScheduler().start();
    }

    public void subjectNotification(Subject subject, Object data) {
        boolean isServerRunning = server.getOverviewModel().isSchedulerRunning();
        // With the scheduler running, the start action is disabled and the stop action enabled;
        // with it stopped, the reverse holds.
        boolean enable = isStartAction ? !isServerRunning : isServerRunning;
        setEnabled(enable);
    }
}
