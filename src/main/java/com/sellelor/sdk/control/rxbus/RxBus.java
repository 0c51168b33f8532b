/*
 * A process-wide publish/subscribe bus built on RxJava PublishSubjects. Each register call creates
 * a fresh subject and stores it in a list under a caller-chosen key. Posting to that key pushes
 * the content to every subject currently in the list. The subject returned by register must be
 * passed back to unregister with the same key, otherwise it stays in the map and keeps receiving
 * posts.
 */
package com.sellelor.sdk.control.rxbus;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class RxBus {
       /**
        * Volatile so the double-checked locking in get() never hands out a partly constructed
        * instance.
        */
       private static volatile RxBus instance;
       /**
        * Keys are arbitrary objects compared by equals/hashCode. Every access to this map happens
        * while holding this object's monitor.
        */
       private HashMap<Object, List<Subject>> maps;
       private RxBus(){
             maps = new HashMap<>();
       }
       //单例RxBus
       public static RxBus get(){
             if (instance == null) {
                   synchronized (RxBus.class) {
                         if (instance == null) instance = new RxBus();
                   }
             }
             return instance;
       }

       /**
        * 添加订阅者
        */
       public synchronized <T> Observable<T> register(@NonNull Object type, @NonNull Class<T> cls){
             List<Subject> list = maps.get(type);
             if (list == null) {
                   list = new ArrayList<>();
                   maps.put(type, list);
             }
             // A new subject per call means two registrations under one key each receive every
             // post.
             Subject<T,T> subject = PublishSubject.create();
             list.add(subject);
             return subject;
       }

       /**
        * 注销
        */
       public synchronized void unregister(@NonNull Object type, @NonNull Observable observable){
             List<Subject> list = maps.get(type);
             if (list != null) {
                   // Removal uses equality against the stored subjects, so only the exact object
                   // returned by register is removed. The key is dropped once its list empties.
                   list.remove(observable);
                   if (list.isEmpty()) {
                         maps.remove(type);
                   }
             }
       }

       /**
        * 触发器
        */
       public void post(@NonNull Object content){
             // The key is the content's simple class name as a String. Registering with a Class
             // object under the same name would not match.
             post(content.getClass().getSimpleName(), content);
       }


       /**
        * 触发
        */
       public void post(@NonNull Object type, @NonNull Object content){
             List<Subject> list;
             synchronized (this) {
                   List<Subject> current = maps.get(type);
                   // The copy is taken under the lock and delivered outside it, so subscribers can
                   // register or unregister during onNext without disturbing this loop.
                   list = current == null ? null : new ArrayList<>(current);
             }
             if (list != null && !list.isEmpty()) {
                   for (Subject subject : list) {
                         subject.onNext(content);
                   }
             }
       }
}
