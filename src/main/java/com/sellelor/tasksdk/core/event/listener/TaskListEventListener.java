/*
 * Fans out task-list load results to registered listeners. The class is itself a full
 * ITaskListEvent, so a producer can call any of its callbacks. Each callback hands the session id
 * and ReturnData to an EventRunnable passed to MainThreadUtil.runOnMainThread, whose run override
 * calls every listener of the whole interface, then every listener registered for the matching
 * narrow interface. registerEvent and unregisterEvent sort any object into the eleven lists by the
 * interfaces it implements, and these lists are the only state shared between registration and
 * dispatch.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.core.event.TaskListEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务列表事件路由类
 */
public class TaskListEventListener implements TaskListEvent.ITaskListEvent {
  /**
   * Listeners that implement the whole ITaskListEvent interface; each callback notifies these
   * before any narrower list. registerEvent never also places such an object in a narrow list, so
   * it hears each event once, through this list alone.
   */
  private CopyOnWriteArrayList<TaskListEvent.ITaskListEvent> taskListEvents = new CopyOnWriteArrayList<>();
  /**
   * Each narrow list below holds listeners for one family of callbacks, and one object may sit in
   * several if it implements several narrow interfaces. CopyOnWriteArrayList lets a dispatch loop
   * walk a snapshot while registerEvent or unregisterEvent runs, so a listener added or removed
   * mid-dispatch is not seen by a loop already under way.
   */
  private CopyOnWriteArrayList<TaskListEvent.IMFTaskListEvent> mfTaskListEvents = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskListEvent.IMFCompleteListEvent> mfCompleteListEvents = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskListEvent.ISmartMFTaskListEvent> smfTaskListEvents = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskListEvent.ITaskNumStatEvent> numStatEvents = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskListEvent.ITaskListByTagEvent> taskListByTagEvents = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskListEvent.IContactNumStatEvent> contactNumStatEvents = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskListEvent.IContactListEvent> contactListEvents = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskListEvent.ISearchEvent> searchEvents = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskListEvent.ITaskListByTimeEvent> taskListByTimeEvents = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskListEvent.ITaskArchiveListEvent> archiveListEvents = new CopyOnWriteArrayList<>();

  /**
   * Plain list results go to full listeners and to IMFTaskListEvent listeners. The same ReturnData
   * instance is passed to all of them, so a listener that changes it changes what later listeners
   * see.
   */
  @Override
  public void onMFTaskListLoad(final int sessionId, final ReturnData<List<Task>> returnValue) {
    // The run override receives the session id and result as its own parameters, which shadow the
    // outer ones, so the loops use whatever EventRunnable passes in rather than the method
    // arguments directly.
    MainThreadUtil.runOnMainThread(new EventRunnable<List<Task>>(sessionId, returnValue) {
      @Override
      public void run(int sessionId, ReturnData<List<Task>> returnData) {
        // Full listeners come first in registration order, then the narrow list; nothing here
        // catches exceptions, so one listener that throws stops every listener after it for this
        // event.
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onMFTaskListLoad(sessionId, returnData);
        }
        for (TaskListEvent.IMFTaskListEvent listener : mfTaskListEvents) {
          listener.onMFTaskListLoad(sessionId, returnData);
        }
      }
    });
  }

  /**
   * Smart list results use the raw ReturnData type, so no payload type is checked at compile time;
   * they reach full listeners and ISmartMFTaskListEvent listeners.
   */
  @Override
  public void onSmartMFTaskListLoad(final int sessionId, final ReturnData returnValue) {
    MainThreadUtil.runOnMainThread(new EventRunnable(sessionId, returnValue) {
      @Override
      public void run(int sessionId, ReturnData returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onSmartMFTaskListLoad(sessionId, returnData);
        }
        for (TaskListEvent.ISmartMFTaskListEvent listener : smfTaskListEvents) {
          listener.onSmartMFTaskListLoad(sessionId, returnData);
        }
      }
    });
  }

  /**
   * Completed-task results use mfCompleteListEvents, a list separate from the one onMFTaskListLoad
   * uses, so a narrow listener wanting both must implement both interfaces.
   */
  @Override
  public void onMFCompleteListLoad(final int sessionId, final ReturnData<List<Task>> returnValue) {
    MainThreadUtil.runOnMainThread(new EventRunnable<List<Task>>(sessionId, returnValue) {
      @Override
      public void run(int sessionId, ReturnData<List<Task>> returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onMFCompleteListLoad(sessionId, returnData);
        }
        for (TaskListEvent.IMFCompleteListEvent listener : mfCompleteListEvents) {
          listener.onMFCompleteListLoad(sessionId, returnData);
        }
      }
    });
  }

  /**
   * Counts keyed by String reach full listeners and ITaskNumStatEvent listeners; the contact
   * counts below are keyed by Long and go to a different list.
   */
  @Override
  public void onNumStatLoad(final int sessionId, final ReturnData<Map<String, Integer>> returnValue) {
    MainThreadUtil.runOnMainThread(new EventRunnable<Map<String, Integer>>(sessionId, returnValue) {
      @Override
      public void run(int sessionId, ReturnData<Map<String, Integer>> returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onNumStatLoad(sessionId, returnData);
        }
        for (TaskListEvent.ITaskNumStatEvent listener : numStatEvents) {
          listener.onNumStatLoad(sessionId, returnData);
        }
      }
    });
  }

  /**
   * The undone and the all tag callbacks share taskListByTagEvents, so one ITaskListByTagEvent
   * listener receives both and tells them apart only by which method is called.
   */
  @Override
  public void onTagUndoneTaskListLoad(final int sessionId, final ReturnData<Map<Category, List<Task>>> returnValue) {
    MainThreadUtil.runOnMainThread(new EventRunnable<Map<Category, List<Task>>>(sessionId, returnValue) {
      @Override
      public void run(int sessionId, ReturnData<Map<Category, List<Task>>> returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onTagUndoneTaskListLoad(sessionId, returnData);
        }
        for (TaskListEvent.ITaskListByTagEvent listener : taskListByTagEvents) {
          listener.onTagUndoneTaskListLoad(sessionId, returnData);
        }
      }
    });
  }

  @Override
  public void onTagAllTaskListLoad(final int sessionId, final ReturnData<Map<Category, List<Task>>> returnValue) {
    MainThreadUtil.runOnMainThread(new EventRunnable<Map<Category, List<Task>>>(sessionId, returnValue) {
      @Override
      public void run(int sessionId, ReturnData<Map<Category, List<Task>>> returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onTagAllTaskListLoad(sessionId, returnData);
        }
        for (TaskListEvent.ITaskListByTagEvent listener : taskListByTagEvents) {
          listener.onTagAllTaskListLoad(sessionId, returnData);
        }
      }
    });
  }

  /**
   * Contact task lists and contact completed lists both route to contactListEvents; the contact
   * count callback has its own list, contactNumStatEvents.
   */
  @Override
  public void onContactTaskListLoad(final int sessionId, final ReturnData<Map<Category, List<Task>>> returnData) {
    MainThreadUtil.runOnMainThread(new EventRunnable(sessionId, returnData) {
      @Override
      public void run(int sessionId, ReturnData returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onContactTaskListLoad(sessionId, returnData);
        }
        for (TaskListEvent.IContactListEvent listener : contactListEvents) {
          listener.onContactTaskListLoad(sessionId, returnData);
        }
      }
    });
  }

  @Override
  public void onContactCompleteTaskListLoad(final int sessionId, final ReturnData<Map<Category, List<Task>>> returnData) {
    MainThreadUtil.runOnMainThread(new EventRunnable(sessionId, returnData) {
      @Override
      public void run(int sessionId, ReturnData returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onContactCompleteTaskListLoad(sessionId, returnData);
        }
        for (TaskListEvent.IContactListEvent listener : contactListEvents) {
          listener.onContactCompleteTaskListLoad(sessionId, returnData);
        }
      }
    });
  }

  /**
   * A listener registered only as IContactListEvent does not receive these counts; it must also
   * implement IContactNumStatEvent.
   */
  @Override
  public void onContactNumStatLoad(final int sessionId, final ReturnData<Map<Long, Integer>> returnData) {
    MainThreadUtil.runOnMainThread(new EventRunnable(sessionId, returnData) {
      @Override
      public void run(int sessionId, ReturnData returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onContactNumStatLoad(sessionId, returnData);
        }
        for (TaskListEvent.IContactNumStatEvent listener : contactNumStatEvents) {
          listener.onContactNumStatLoad(sessionId, returnData);
        }
      }
    });
  }

  /**
   * Task search and member search share searchEvents, so an ISearchEvent listener receives results
   * of both kinds.
   */
  @Override
  public void onSearchTaskLoad(final int sessionId, final ReturnData<List<Task>> returnData) {
    MainThreadUtil.runOnMainThread(new EventRunnable(sessionId, returnData) {
      @Override
      public void run(int sessionId, ReturnData returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onSearchTaskLoad(sessionId, returnData);
        }
        for (TaskListEvent.ISearchEvent listener : searchEvents) {
          listener.onSearchTaskLoad(sessionId, returnData);
        }
      }
    });

  }

  @Override
  public void onSearchMemberLoad(final int sessionId, final ReturnData<List<Member>> returnData) {
    MainThreadUtil.runOnMainThread(new EventRunnable(sessionId, returnData) {
      @Override
      public void run(int sessionId, ReturnData returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onSearchMemberLoad(sessionId, returnData);
        }
        for (TaskListEvent.ISearchEvent listener : searchEvents) {
          listener.onSearchMemberLoad(sessionId, returnData);
        }
      }
    });
  }

  /**
   * Time-grouped lists reach full listeners and ITaskListByTimeEvent listeners.
   */
  @Override
  public void onTimeTaskListLoad(final int sessionId, final ReturnData<Map<Category, List<Task>>> returnData) {
    MainThreadUtil.runOnMainThread(new EventRunnable(sessionId, returnData) {
      @Override
      public void run(int sessionId, ReturnData returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onTimeTaskListLoad(sessionId, returnData);
        }
        for (TaskListEvent.ITaskListByTimeEvent listener : taskListByTimeEvents) {
          listener.onTimeTaskListLoad(sessionId, returnData);
        }
      }
    });
  }

  /**
   * Archive loading and the clean callback below both reach archiveListEvents; the clean callback
   * takes a raw ReturnData with no declared payload type.
   */
  @Override
  public void onArchiveListLoad(final int sessionId, final ReturnData<List<TaskAction>> returnData) {
    MainThreadUtil.runOnMainThread(new EventRunnable(sessionId, returnData) {
      @Override
      public void run(int sessionId, ReturnData returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onArchiveListLoad(sessionId, returnData);
        }
        for (TaskListEvent.ITaskArchiveListEvent listener : archiveListEvents) {
          listener.onArchiveListLoad(sessionId, returnData);
        }
      }
    });
  }

  @Override
  public void onArchiveListClean(final int sessionId, final ReturnData returnData) {
    MainThreadUtil.runOnMainThread(new EventRunnable(sessionId, returnData) {
      @Override
      public void run(int sessionId, ReturnData returnData) {
        for (TaskListEvent.ITaskListEvent listener : taskListEvents) {
          listener.onArchiveListClean(sessionId, returnData);
        }
        for (TaskListEvent.ITaskArchiveListEvent listener : archiveListEvents) {
          listener.onArchiveListClean(sessionId, returnData);
        }
      }
    });
  }

  /**
   * The parameter declares no interface, so an object matching none of the checks, or null, for
   * which every instanceof is false, is silently ignored. Duplicates are skipped by contains,
   * which uses equals, so registering the same object twice leaves one entry and one notification
   * per event.
   */
  public void registerEvent(Object event) {
    if (event instanceof TaskListEvent.ITaskListEvent) {
      if (!taskListEvents.contains(event)) {
        taskListEvents.add((TaskListEvent.ITaskListEvent) event);
      }
      // A full listener already receives every callback through taskListEvents, so returning here
      // keeps it out of the narrow lists; if it also implemented a narrow interface it would
      // otherwise be called twice per matching event.
      return;
    }
    // From here the checks are not exclusive: an object implementing both ISearchEvent and
    // ITaskArchiveListEvent, for example, is added to searchEvents and to archiveListEvents.
    if (event instanceof TaskListEvent.IMFTaskListEvent) {
      if (!mfTaskListEvents.contains(event)) {
        mfTaskListEvents.add((TaskListEvent.IMFTaskListEvent) event);
      }
    }
    if (event instanceof TaskListEvent.IMFCompleteListEvent) {
      if (!mfCompleteListEvents.contains(event)) {
        mfCompleteListEvents.add((TaskListEvent.IMFCompleteListEvent) event);
      }
    }
    if (event instanceof TaskListEvent.ISmartMFTaskListEvent) {
      if (!smfTaskListEvents.contains(event)) {
        smfTaskListEvents.add((TaskListEvent.ISmartMFTaskListEvent) event);
      }
    }
    if (event instanceof TaskListEvent.ITaskNumStatEvent) {
      if (!numStatEvents.contains(event)) {
        numStatEvents.add((TaskListEvent.ITaskNumStatEvent) event);
      }
    }
    if (event instanceof TaskListEvent.ITaskListByTagEvent) {
      if (!taskListByTagEvents.contains(event)) {
        taskListByTagEvents.add((TaskListEvent.ITaskListByTagEvent) event);
      }
    }
    if (event instanceof TaskListEvent.IContactListEvent) {
      if (!contactListEvents.contains(event)) {
        contactListEvents.add((TaskListEvent.IContactListEvent) event);
      }
    }
    if (event instanceof TaskListEvent.IContactNumStatEvent) {
      if (!contactNumStatEvents.contains(event)) {
        contactNumStatEvents.add((TaskListEvent.IContactNumStatEvent) event);
      }
    }
    if (event instanceof TaskListEvent.ISearchEvent) {
      if (!searchEvents.contains(event)) {
        searchEvents.add((TaskListEvent.ISearchEvent) event);
      }
    }
    if (event instanceof TaskListEvent.ITaskListByTimeEvent) {
      if (!taskListByTimeEvents.contains(event)) {
        taskListByTimeEvents.add((TaskListEvent.ITaskListByTimeEvent) event);
      }
    }
    if (event instanceof TaskListEvent.ITaskArchiveListEvent) {
      if (!archiveListEvents.contains(event)) {
        archiveListEvents.add((TaskListEvent.ITaskArchiveListEvent) event);
      }
    }
  }

  /**
   * Mirrors registerEvent: removal follows the same interface checks and removes by equals, and
   * does nothing for lists that do not hold the object or for null.
   */
  public void unregisterEvent(Object event) {
    if (event instanceof TaskListEvent.ITaskListEvent) {
      taskListEvents.remove(event);
      // A full listener was only ever placed in taskListEvents, so no narrow list needs checking.
      return;
    }
    if (event instanceof TaskListEvent.IMFTaskListEvent) {
      mfTaskListEvents.remove(event);
    }
    if (event instanceof TaskListEvent.IMFCompleteListEvent) {
      mfCompleteListEvents.remove(event);
    }
    if (event instanceof TaskListEvent.ISmartMFTaskListEvent) {
      smfTaskListEvents.remove(event);
    }
    if (event instanceof TaskListEvent.ITaskNumStatEvent) {
      numStatEvents.remove(event);
    }
    if (event instanceof TaskListEvent.ITaskListByTagEvent) {
      taskListByTagEvents.remove(event);
    }
    if (event instanceof TaskListEvent.IContactListEvent) {
      contactListEvents.remove(event);
    }
    if (event instanceof TaskListEvent.IContactNumStatEvent) {
      contactNumStatEvents.remove(event);
    }
    if (event instanceof TaskListEvent.ISearchEvent) {
      searchEvents.remove(event);
    }
    if (event instanceof TaskListEvent.ITaskListByTimeEvent) {
      taskListByTimeEvents.remove(event);
    }
    if (event instanceof TaskListEvent.ITaskArchiveListEvent) {
      archiveListEvents.remove(event);
    }
  }
}
