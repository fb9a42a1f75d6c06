package org.dortevel.fastapi.extension;

import org.dortevel.fastapi.Bridge;
import org.dortevel.fastapi.internal.Engine;
import org.dortevel.fastapi.internal.MethodInfo;
import org.dortevel.fastapi.i.PageCondition;
import org.dortevel.fastapi.model.Error;

import okhttp3.Request;

/**
 * A paged API result. reset() loads the first page (the request as the method builds it); nextPage()
 * asks the page condition (the method's {@code @Page}, else the setting's) for the parameters of the page
 * after the last one loaded from the network, or fails with NO_MORE_DATA when it says there is none.
 */
public class SimpleListObservable<T> extends SimpleObservable<T> {

    private T lastData;
    private PageCondition<T> condition;

    public SimpleListObservable(Engine engine, Request request, MethodInfo info) {
        super(engine, request, info);
    }

    @SuppressWarnings("unchecked")
    private PageCondition<T> condition() {
        if (condition == null) {
            if (info.pageCondition != null) {
                try {
                    condition = info.pageCondition.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            } else if (Bridge.getSetting() != null) {
                condition = Bridge.getSetting().onGetPageCondition();
            }
        }
        return condition;
    }

    @Override
    protected void onData(T data, boolean fromCache) {
        if (!fromCache) {
            lastData = data;
        }
    }

    /** Forgets the pages loaded so far and loads the first page. */
    public SimpleListObservable<T> reset() {
        lastData = null;
        scheduleRequest(null);
        return this;
    }

    /** Loads the page after the last one (the first page when none is loaded yet). */
    public SimpleListObservable<T> nextPage() {
        if (lastData == null) {
            return reset();
        }
        PageCondition<T> c = condition();
        if (c == null) {
            return reset();
        }
        final T data = lastData;
        if (!c.hasMore(data, PageCondition.MoreType.NextPage)) {
            schedule(() -> {
                deliverError(Error.Code.NO_MORE_DATA.toError());
                deliverOver();
            });
            return this;
        }
        scheduleRequest(c.nextPage(data));
        return this;
    }

    @Override
    public SimpleListObservable<T> success(Success<T> success) {
        super.success(success);
        return this;
    }

    @Override
    public SimpleListObservable<T> faild(Faild faild) {
        super.faild(faild);
        return this;
    }

    @Override
    public SimpleListObservable<T> over(Over over) {
        super.over(over);
        return this;
    }

    @Override
    public SimpleListObservable<T> toastError() {
        super.toastError();
        return this;
    }

    @Override
    public SimpleListObservable<T> refresh() {
        super.refresh();
        return this;
    }
}
