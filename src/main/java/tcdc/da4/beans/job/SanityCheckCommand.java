/*
 * A Command that, when executed, asks the job to check its source locations if the flag is true,
 * or else its destination locations. It returns null, and any exception from the check passes to
 * the caller of execute.
 */
package tcdc.da4.beans.job;

import org.apache.log4j.Logger;

import tcdc.da4.agent.Command;

public class SanityCheckCommand implements Command
{	
	private static final long serialVersionUID = 1L;
	private boolean forSources;
	private JobImpl job;

	public SanityCheckCommand(JobImpl job, boolean forSource)
	{
		this.job = job;
		this.forSources = forSource;
	}
	
	public Object execute() throws Exception
	{
		if (log.isDebugEnabled())
		{
			log.debug("Performing sanity check for job "+job);
		}
		this.job.checkLocationSanity(this.forSources);
		return null;
	}
	
    public String toString()
    {
        return "SanityChecking for "+(this.forSources?" source(s)":" destination(s)")+"for job "+this.job;
    }
	
	private static final Logger log = Logger.getLogger(SanityCheckCommand.class);		
}
