package fm.icelink;

/**
 * Arguments for the completion of a create operation.
 */
public class CreateCompleteArgs extends BaseLinkArgs
{
}
