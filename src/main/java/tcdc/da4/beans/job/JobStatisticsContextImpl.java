/*
 * An empty class with no fields or methods.
 */
package tcdc.da4.beans.job;

public class JobStatisticsContextImpl
{
}
