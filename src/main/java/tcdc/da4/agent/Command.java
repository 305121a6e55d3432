package tcdc.da4.agent;

import java.io.Serializable;

/**
 * Defines a task that can be executed by the agent and sent over RMI.  All executing a command
 * entails is generating a result based on some task.
 */
public interface Command extends Serializable {
    /**
     * Tells the command to do its thing having already been setup, passing back whatever results you want.
     * <br>
     * All results from commands are Java objects
     *
     * @return Whatever side-effect of why the command was being used
     */
    public Object execute() throws Exception;
}
