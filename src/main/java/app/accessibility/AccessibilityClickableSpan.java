/*
 * A click builds a fresh Bundle holding this span's id and hands it, with the stored action index,
 * to the SpanOwner. The span keeps no other state, and SpanOwner decides what the index and the id
 * mean.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/** クリックされると owner のアクションを実行するテキストスパン。 */
public final class AccessibilityClickableSpan extends ClickableSpan
{
    private final int spanId;
    private final int actionIndex;
    private final SpanOwner owner;

    public AccessibilityClickableSpan(final int spanId, final SpanOwner owner, final int actionIndex)
    {
        super();
        this.spanId = spanId;
        this.owner = owner;
        this.actionIndex = actionIndex;
    }

    @Override
    public void onClick(final View widget)
    {
        // action に渡す引数として spanId を含む Bundle を作成する
        final Bundle arguments = new Bundle();
        // Whatever reads this Bundle has to use this exact key string to get the span id back.
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);

        // アクションを実行する
        this.owner.performAction(this.actionIndex, arguments);
    }
}
