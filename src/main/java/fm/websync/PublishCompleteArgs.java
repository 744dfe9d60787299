package fm.websync;

/** Passed when a publication has ended, after its success or failure. */
public class PublishCompleteArgs extends BaseCompleteArgs {
}
