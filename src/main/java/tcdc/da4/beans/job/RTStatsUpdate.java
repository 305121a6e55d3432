/*
 * A serializable value holding one destination's runtime statistics for a named job. Identity
 * covers only the job name and destination: equals and hashCode ignore the statistics, so two
 * updates for the same job and destination compare equal even when their figures differ. toString
 * likewise prints only the name and destination.
 */
package tcdc.da4.beans.job;

import java.io.Serializable;
import java.net.URI;

import tcdc.da4.beans.job.statistics.RuntimeDestinationStatisticImpl;

public class RTStatsUpdate implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String jobName;
	private final URI destination;
	private final RuntimeDestinationStatisticImpl runtimeStats;
	
	public RTStatsUpdate(String jobName, URI destination, RuntimeDestinationStatisticImpl runtimeStats)
	{
		this.jobName = jobName;
		this.destination = destination;
		this.runtimeStats = runtimeStats;
	}
	
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[RTStatsUpdate:");
        buffer.append(" jobName: ");
        buffer.append(this.jobName);
        buffer.append(" destination: ");
        buffer.append(this.destination);
        buffer.append("]");
        return buffer.toString();
    }

    public int hashCode()
    {
         final int PRIME = 31;
         int hashCode = 1;
         // Standard multiply-by-31 hash over the two identity fields, with a null field adding 0.
         hashCode = PRIME * hashCode + (this.jobName == null ? 0 : this.jobName.hashCode());
         hashCode = PRIME * hashCode + (this.destination == null ? 0 : this.destination.hashCode());
         return hashCode;
    }

    public boolean equals(Object o)
    {
         if (this == o)
         {
             return true;
         }
         if (o == null)
         {
             return false;
         }
         // An exact class match is required, so an instance never equals an instance of a
         // subclass.
         if (o.getClass() != this.getClass())
         {
             return false;
         }
         RTStatsUpdate castedObj = (RTStatsUpdate)o;
         return (this.jobName == null ? castedObj.jobName == null : this.jobName.equals(castedObj.jobName)) &&
          (this.destination == null ? castedObj.destination == null : this.destination.equals(castedObj.destination));
    }

	public URI getDestination()
	{
		return destination;
	}

	public String getJobName()
	{
		return jobName;
	}

	public RuntimeDestinationStatisticImpl getRuntimeStats()
	{
		return runtimeStats;
	}
}
