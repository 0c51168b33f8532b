/*
 * Singleton registry that builds the services together with their event listeners and hands them
 * out through getters. Each service is constructed with the listener field declared for it, so
 * callers who subscribe through a listener getter receive that service's events. Every field is
 * created eagerly when InstanceHolder first loads, in declaration order, which is why listeners
 * are declared before the services that take them. getSyncService also calls registerEvent on the
 * sync service every time it is called.
 */
package com.sellelor.tasksdk.core;

import com.sellelor.tasksdk.core.event.listener.AttachEventListener;
import com.sellelor.tasksdk.core.event.listener.AttentionEventListener;
import com.sellelor.tasksdk.core.event.listener.CalendarEventListener;
import com.sellelor.tasksdk.core.event.listener.FolderEventListener;
import com.sellelor.tasksdk.core.event.listener.InboxRuleEventListener;
import com.sellelor.tasksdk.core.event.listener.ManifestEventListener;
import com.sellelor.tasksdk.core.event.listener.MemberEventListener;
import com.sellelor.tasksdk.core.event.listener.MfThirdEventListener;
import com.sellelor.tasksdk.core.event.listener.NotifyEventListener;
import com.sellelor.tasksdk.core.event.listener.SubTaskEventListener;
import com.sellelor.tasksdk.core.event.listener.SyncEventListener;
import com.sellelor.tasksdk.core.event.listener.SystemEventListener;
import com.sellelor.tasksdk.core.event.listener.TaskChatDraftEventListener;
import com.sellelor.tasksdk.core.event.listener.TaskEventListener;
import com.sellelor.tasksdk.core.event.listener.TaskListEventListener;
import com.sellelor.tasksdk.core.event.listener.TaskRelevanceEventListener;
import com.sellelor.tasksdk.core.event.listener.UserEventListener;
import com.sellelor.tasksdk.core.notify.NotifyProcessor;
import com.sellelor.tasksdk.core.service.IAttachService;
import com.sellelor.tasksdk.core.service.IAttentionService;
import com.sellelor.tasksdk.core.service.ICalendarService;
import com.sellelor.tasksdk.core.service.IFolderService;
import com.sellelor.tasksdk.core.service.IInboxRuleService;
import com.sellelor.tasksdk.core.service.IManifestService;
import com.sellelor.tasksdk.core.service.IMemberService;
import com.sellelor.tasksdk.core.service.IMessageQueue;
import com.sellelor.tasksdk.core.service.IMfThirdService;
import com.sellelor.tasksdk.core.service.INotifyService;
import com.sellelor.tasksdk.core.service.ISubTaskService;
import com.sellelor.tasksdk.core.service.ISyncService;
import com.sellelor.tasksdk.core.service.ITaskChatDraftService;
import com.sellelor.tasksdk.core.service.ITaskListService;
import com.sellelor.tasksdk.core.service.ITaskRelevanceService;
import com.sellelor.tasksdk.core.service.ITaskService;
import com.sellelor.tasksdk.core.service.IUserService;
import com.sellelor.tasksdk.core.service.impl.AttachService;
import com.sellelor.tasksdk.core.service.impl.AttentionService;
import com.sellelor.tasksdk.core.service.impl.CalendarService;
import com.sellelor.tasksdk.core.service.impl.FolderService;
import com.sellelor.tasksdk.core.service.impl.InboxRuleService;
import com.sellelor.tasksdk.core.service.impl.ManifestService;
import com.sellelor.tasksdk.core.service.impl.MemberService;
import com.sellelor.tasksdk.core.service.impl.MessageSendQueue;
import com.sellelor.tasksdk.core.service.impl.MfThirdService;
import com.sellelor.tasksdk.core.service.impl.NotifyService;
import com.sellelor.tasksdk.core.service.impl.SubTaskService;
import com.sellelor.tasksdk.core.service.impl.SyncService;
import com.sellelor.tasksdk.core.service.impl.TaskChatDraftService;
import com.sellelor.tasksdk.core.service.impl.TaskListService;
import com.sellelor.tasksdk.core.service.impl.TaskRelevanceService;
import com.sellelor.tasksdk.core.service.impl.TaskService;
import com.sellelor.tasksdk.core.service.impl.UserService;

public class ServiceFactory
{
    /**
     * Java runs field initializers in textual order, so moving any service field above its
     * listener would pass null into that service's constructor.
     */
    private UserEventListener userListener = new UserEventListener();

    private ManifestEventListener mfListener = new ManifestEventListener();

    private TaskEventListener taskListener = new TaskEventListener();

    /**
     * CacheManager registers on this listener to receive member load, request-load and sync
     * results.
     */
    private MemberEventListener memberListener = new MemberEventListener();

    private SyncEventListener syncListener = new SyncEventListener();

    private SubTaskEventListener subtaskListener = new SubTaskEventListener();

    private AttachEventListener attachListener = new AttachEventListener();

    private FolderEventListener folderListener = new FolderEventListener();

    private NotifyEventListener notifyListener = new NotifyEventListener();

    private TaskListEventListener tlistListener = new TaskListEventListener();

    private AttentionEventListener attenListener = new AttentionEventListener();

    private CalendarEventListener calendarListener = new CalendarEventListener();

    /**
     * No service here is constructed with the system listener; it is reachable only through
     * getSystemListener.
     */
    private SystemEventListener systemListener = new SystemEventListener();

    private TaskChatDraftEventListener taskChatDraftEventListener = new TaskChatDraftEventListener();

    private TaskRelevanceEventListener taskRelevanceEventListener = new TaskRelevanceEventListener();

    private InboxRuleEventListener inboxRuleEventListener = new InboxRuleEventListener();

    private MfThirdEventListener mfThirdEventListener = new MfThirdEventListener();

    /**
     * Each service receives the listener it reports on, and the pairing stays fixed for the
     * lifetime of the singleton.
     */
    private IUserService userService = new UserService(userListener);

    private IManifestService mfService = new ManifestService(mfListener);

    private ITaskService taskService = new TaskService(taskListener);

    /**
     * MemberService reports to memberListener, the listener CacheManager subscribes to, so member
     * results flow back into the cache.
     */
    private IMemberService memberService = new MemberService(memberListener);

    /**
     * Declared as ISyncService but built as SyncService, which the cast in getSyncService relies
     * on.
     */
    private ISyncService syncService = new SyncService(syncListener);

    private ISubTaskService subtaskService = new SubTaskService(subtaskListener);

    private IAttachService attachService = new AttachService(attachListener);

    private IFolderService folderService = new FolderService(folderListener);

    private INotifyService notifyService = new NotifyService(notifyListener);

    /**
     * The field name is spelled tlistSerivce; getTaskListService and getTlistSerivce both return
     * it.
     */
    private ITaskListService tlistSerivce = new TaskListService(tlistListener);

    private IAttentionService attenService = new AttentionService(attenListener);

    private ICalendarService calService = new CalendarService(calendarListener);

    private ITaskChatDraftService taskChatDraftService = new TaskChatDraftService(taskChatDraftEventListener);

    private ITaskRelevanceService taskRelevanceService = new TaskRelevanceService(taskRelevanceEventListener);

    private IInboxRuleService inboxRuleService = new InboxRuleService(inboxRuleEventListener);

    private IMfThirdService mfThirdService = new MfThirdService(mfThirdEventListener);

    /**
     * Unlike every service above, the message queue is built without a listener.
     */
    private IMessageQueue msgQueue = new MessageSendQueue();

    /**
     * Captured once when the factory is built; every getNotifyProcessor call returns this captured
     * object.
     */
    private NotifyProcessor notifyProcessor = NotifyProcessor.instance();

    /**
     * Holder idiom: the JVM initializes InstanceHolder, and with it the factory and all its
     * fields, only on the first instance() call, and class-initialization locking makes that
     * creation happen once.
     */
    private static class InstanceHolder
    {
        private static ServiceFactory instance = new ServiceFactory();
    }

    /**
     * Private, so the holder is the only place a factory is created.
     */
    private ServiceFactory()
    {
    }

    /**
     * Returns the single shared factory, so every caller gets the same service and listener
     * objects for the life of the process.
     */
    public static ServiceFactory instance()
    {

        return InstanceHolder.instance;
    }

    /**
     * Getters return the stored fields directly, with no copying or lazy creation.
     */
    public IUserService getUserService()
    {
        return userService;
    }

    /**
     * getManifestService and getMfService return the same object.
     */
    public IManifestService getManifestService()
    {
        return mfService;
    }

    public ITaskService getTaskService()
    {
        return taskService;
    }

    public ITaskRelevanceService getTaskRelevanceService()
    {
        return taskRelevanceService;
    }

    public ITaskListService getTaskListService()
    {
        return tlistSerivce;
    }

    public INotifyService getNotifyService()
    {
        return notifyService;
    }

    public IMemberService getMemberService()
    {
        return memberService;
    }

    public ManifestEventListener getMfListener()
    {
        return mfListener;
    }

    public UserEventListener getUserListener()
    {
        return userListener;
    }

    /**
     * registerEvent runs on every call, not only the first, so each call to this getter repeats
     * the registration; code that reached syncService without this getter would skip it.
     */
    public ISyncService getSyncService()
    {

        //强制初始化同步服务
        ((SyncService)syncService).registerEvent();

        return syncService;
    }

    public TaskEventListener getTaskListener()
    {
        return taskListener;
    }

    public MemberEventListener getMemberListener()
    {
        return memberListener;
    }

    public SyncEventListener getSyncListener()
    {
        return syncListener;
    }

    /**
     * Same object as getManifestService.
     */
    public IManifestService getMfService()
    {
        return mfService;
    }

    /**
     * Same object as getTaskListService.
     */
    public ITaskListService getTlistSerivce()
    {
        return tlistSerivce;
    }

    public IFolderService getFolderService()
    {
        return folderService;
    }

    public ISubTaskService getSubtaskService()
    {
        return subtaskService;
    }

    public IAttachService getAttachService()
    {
        return attachService;
    }

    /**
     * Built with mfThirdEventListener, which getMfThirdListener returns.
     */
    public IMfThirdService getMfThirdService()
    {
        return mfThirdService;
    }

    public FolderEventListener getFolderListener()
    {
        return folderListener;
    }

    public AttachEventListener getAttachListener()
    {
        return attachListener;
    }

    public SubTaskEventListener getSubtaskListener()
    {
        return subtaskListener;
    }

    public NotifyEventListener getNotifyListener()
    {
        return notifyListener;
    }

    public TaskListEventListener getTaskListListener()
    {
        return tlistListener;
    }

    /**
     * Returns the listener TaskRelevanceService was built with, pairing with
     * getTaskRelevanceService.
     */
    public TaskRelevanceEventListener getTaskRelevanceListener()
    {
        return taskRelevanceEventListener;
    }

    public IInboxRuleService getInboxRuleService()
    {
        return inboxRuleService;
    }

    /**
     * Returns the listener InboxRuleService was built with.
     */
    public InboxRuleEventListener getInboxRuleListener()
    {
        return inboxRuleEventListener;
    }

    /**
     * Does not call NotifyProcessor.instance() again; it returns the object stored at
     * construction.
     */
    public NotifyProcessor getNotifyProcessor()
    {
        return notifyProcessor;
    }

    public IMessageQueue getMsgQueue()
    {
        return msgQueue;
    }

    /**
     * getAttenService and getAttenListener return a service and the listener it was built with.
     */
    public IAttentionService getAttenService()
    {
        return attenService;
    }

    public AttentionEventListener getAttenListener()
    {
        return attenListener;
    }

    /**
     * The draft getters use short names but return the task chat draft service and the listener it
     * was built with.
     */
    public ITaskChatDraftService getDraftService()
    {
        return taskChatDraftService;
    }

    public TaskChatDraftEventListener getDraftListener()
    {
        return taskChatDraftEventListener;
    }

    /**
     * getCalService pairs with getCalendarListener; the names differ, but they return the service
     * and the listener built together.
     */
    public ICalendarService getCalService()
    {
        return calService;
    }

    public CalendarEventListener getCalendarListener()
    {
        return calendarListener;
    }

    /**
     * This is the only accessor for systemListener, since no service in this factory reports to
     * it.
     */
    public SystemEventListener getSystemListener()
    {
        return systemListener;
    }

    /**
     * Returns the listener MfThirdService reports on.
     */
    public MfThirdEventListener getMfThirdListener()
    {
        return mfThirdEventListener;
    }
}
