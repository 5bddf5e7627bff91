package ixmetec.chronicbrowser.helpers;

/**
 * Receives progress messages of a long running job.
 */
public interface CallbackMessageService {

    void call(String subject);
}
