package fm.websync;

/**
* Represents the data for the <tt>service-complete</tt> event.  This event is raised after a service request completes.
*
*/
public class ServiceCompleteArgs extends BaseCompleteArgs
{
}
