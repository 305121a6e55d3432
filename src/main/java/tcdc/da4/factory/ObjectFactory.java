package tcdc.da4.factory;

import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

import tcdc.common.factory.FactoryException;
import tcdc.da4.beans.job.recurrence.CronRecurrence;
import tcdc.da4.beans.job.recurrence.Daily;
import tcdc.da4.beans.job.recurrence.Hourly;
import tcdc.da4.beans.job.recurrence.MonthlyByDate;
import tcdc.da4.beans.job.recurrence.MonthlyByDay;
import tcdc.da4.beans.job.recurrence.Never;
import tcdc.da4.beans.job.recurrence.Recurrence;
import tcdc.da4.beans.job.recurrence.Weekly;
import tcdc.da4.beans.job.recurrence.Yearly;
import tcdc.da4.beans.rules.gen.ParseException;
import tcdc.da4.beans.rules.gen.Statement;
import tcdc.da4.beans.rules.gen.StringParser;
import tcdc.da4.beans.rules.gen.TokenMgrError;
import tcdc.da4.server.interfaces.MessagingService;
import tcdc.da4.server.interfaces.RemoteObjectLocator;

/**
 * ObjectFactory is used as a factory pattern class to return the proper objects. It is also helpful
 * in being a singleton.
 */
public class ObjectFactory implements BeanFactoryAware
{
    /**
     * Lazily set by getInstance() with no locking, so two threads can each create an instance.
     * beanFactory stays null until setBeanFactory() is called on this object.
     */
    private static ObjectFactory instance;
    protected BeanFactory beanFactory;

    /**
     * Constant to signify the NEVER_RECURRENCE to the ObjectFactory
     */
    public static final int NEVER_RECURRENCE = 1;

    /**
     * Constant to signify the HOURLY_RECURRENCE to the ObjectFactory
     */
    public static final int HOURLY_RECURRENCE = 2;

    /**
     * Constant to signify the DAILY_RECURRENCE to the ObjectFactory
     */
    public static final int DAILY_RECURRENCE = 3;

    /**
     * Constant to signify the WEEKLY_RECURRENCE to the ObjectFactory
     */
    public static final int WEEKLY_RECURRENCE = 4;

    /**
     * Constant to signify the MONTHLY_BYDATE_RECURRENCE to the ObjectFactory
     */
    public static final int MONTHLY_BYDATE_RECURRENCE = 5;

    /**
     * Constant to signify the MONTHLY_BYDAY_RECURRENCE to the ObjectFactory
     */
    public static final int MONTHLY_BYDAY_RECURRENCE = 6;

    /**
     * Constant to signify the YEARLY_RECURRENCE to the ObjectFactory
     */
    public static final int YEARLY_RECURRENCE = 7;

    /**
     * Constant to signify the CRON_RECURRENCE to the ObjectFactory
     */
    public static final int CRON_RECURRENCE = 8;

    /**
     * Convenience static Integer for use to create a never recurrence
     */
    public static Integer NEVER_RECURRENCE_I = new Integer(NEVER_RECURRENCE);

    /**
     * Convenience static Integer for use to create an hourly recurrence
     */
    public static Integer HOURLY_RECURRENCE_I = new Integer(HOURLY_RECURRENCE);

    /**
     * Convenience static Integer for use to create a daily recurrence
     */
    public static Integer DAILY_RECURRENCE_I = new Integer(DAILY_RECURRENCE);

    /**
     * Convenience static Integer for use to create a weekly recurrence
     */
    public static Integer WEEKLY_RECURRENCE_I = new Integer(WEEKLY_RECURRENCE);

    /**
     * Convenience static Integer for use to create a monthly by day recurrence
     */
    public static Integer MONTHLY_BYDAY_RECURRENCE_I = new Integer(MONTHLY_BYDAY_RECURRENCE);

    /**
     * Convenience static Integer for use to create a monthly by date recurrence
     */
    public static Integer MONTHLY_BYDATE_RECURRENCE_I = new Integer(MONTHLY_BYDATE_RECURRENCE);

    /**
     * Convenience static Integer for use to create a yearly recurrence
     */
    public static Integer YEARLY_RECURRENCE_I = new Integer(YEARLY_RECURRENCE);

    /**
     * Convenience static integer for creating a cron recurrence
     */
    public static Integer CRON_RECURRENCE_I = new Integer(CRON_RECURRENCE);

    /**
     * Creates and returns a new instance of the given recurrence type
     * 
     * @param type the type to create
     * @return the new instance of the given type
     * @throws FactoryException thrown should a new recurrence not be possible
     */
    public Recurrence createRecurrence(int type) throws FactoryException
    {
        // The case values are the *_RECURRENCE codes, 1 to 8. Every call returns a new, unshared
        // object.
        switch (type)
        {
            case NEVER_RECURRENCE:
                return new Never();
            case HOURLY_RECURRENCE:
                return new Hourly();
            case DAILY_RECURRENCE:
                return new Daily();
            case WEEKLY_RECURRENCE:
                return new Weekly();
            case MONTHLY_BYDATE_RECURRENCE:
                return new MonthlyByDate();
            case MONTHLY_BYDAY_RECURRENCE:
                return new MonthlyByDay();
            case YEARLY_RECURRENCE:
                return new Yearly();
            case CRON_RECURRENCE:
                return new CronRecurrence();
            default:
                // An unknown code such as 0 or 9 throws, with the code shown in the message.
                throw new FactoryException(
                                           MessageFormat
                                                   .format("Unable to create new recurrence of type {0}, this type is unknown to the factory",
                                                           new Integer(type)));

        } // end switch
    } // end createRecurrence

    /**
     * Returns a String Parser object with the given String provided to it.
     * 
     * @param string the string to parse into tokens
     * @return the parser for use with this string
     */
    public synchronized StringParser getStringParser(String string)
    {
        // A null string makes StringReader throw NullPointerException. Every call returns a new
        // parser.
        final StringReader reader = new StringReader(string);
        return getStringParser(reader);
    } // end getStringParser

    /**
     * convenience method for getting a statement from a Parser
     * 
     * @param statementExpression the expression to parse
     * @return the parsed statement
     * @throws ParseException if the expression cannot be parsed
     */
    public Statement getStatement(String statementExpression) throws ParseException
    {
        // Parses one Statement from the expression. A ParseException passes straight to the
        // caller; text the lexer cannot read raises TokenMgrError, turned into one here.
        try {
            return getStringParser(statementExpression).Statement();
        } catch (TokenMgrError e) {
            throw new ParseException(e.getMessage());
        }
    } // end getStatement

    /**
     * Returns a String Parser object reading from the given Reader.
     * 
     * @param forReader the reader from which to read the string
     * @return the parser for use with this reader
     */
    public synchronized StringParser getStringParser(Reader forReader)
    {
        return new StringParser(forReader);
    } // end getStringParser

    /**
     * @return the remote object locator bean from the IoC container
     */
    public RemoteObjectLocator getRemoteObjectLocator()
    {
        checkBeanFactory();
        // The container must define a bean named "remoteLocator".
        return (RemoteObjectLocator) beanFactory.getBean("remoteLocator");
    } // end getRemoteObjectLocator

    /**
     * Asserts that the Spring lifecyle has been run and that this singleton is linked into the IoC
     * container
     */
    private void checkBeanFactory()
    {
        // Guards every container lookup. It fails when this object never received a bean factory.
        if (beanFactory == null)
        {
            throw new RuntimeException(
                                       "The bean factory has not been initialized. "
                                               + "Looks like you've got a reference to an ObjectFactory, but not via the IoC container");
        }
    } // end checkBeanFactory

    /**
     * Returns the singleton (now acting as a full-fledged Spring Service Locator) instance of the
     * Object factory. If there is no current instance, then create and return a newly instance
     * version.
     * 
     * @return the singleton instance of this object factory
     */
    public static ObjectFactory getInstance()
    {
        // if there's no instance yet, create one
        if (instance == null)
        {
            // An instance made here has no bean factory until setBeanFactory() is called on it.
            // Until then, the bean getters throw.
            instance = new ObjectFactory();
        }
        return instance;
    } // end getInstance()

    /**
     * @return the internal messaging service to be used when sending requests over the internal
     *         messaging services
     */
    public MessagingService getMessagingService()
    {
        checkBeanFactory();
        // The container must define a bean named "messenger" that implements MessagingService.
        return (MessagingService) beanFactory.getBean("messenger");
    } // end getMessagingService

    /**
     * @see org.springframework.beans.factory.BeanFactoryAware#setBeanFactory(org.springframework.beans.factory.BeanFactory)
     */
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException
    {
        // Spring calls this on BeanFactoryAware beans once the bean is built.
        this.beanFactory = beanFactory;
    } // end setBeanFactory

    /**
     * @return the bean factory that this object factory is using
     */
    public BeanFactory getBeanFactory()
    {
        return this.beanFactory;
    } // end getBeanFactory
} // end class ObjectFactory
