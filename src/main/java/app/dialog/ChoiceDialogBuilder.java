/*
 * Collects int ids and a listener, then builds a ChoiceDialogFragment whose arguments bundle holds
 * only the ids that were set. -1 marks an unset id, and each setter returns the builder, so calls
 * can be chained and build works with any subset.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;

public class ChoiceDialogBuilder
{

	/**
	 * Ids left at -1 get no key: setting only setTitleId(5) yields a bundle holding just
	 * "title_id"=5. Every fragment built here is cancelable.
	 */
	public ChoiceDialogFragment build()
	{
		ChoiceDialogFragment fragment = new ChoiceDialogFragment();
		if (listener != null)
		{
			fragment.setListener(listener);
		}
		Bundle args = new Bundle();
		if (iconId != -1)
		{
			args.putInt("icon", iconId);
		}
		if (titleId != -1)
		{
			args.putInt("title_id", titleId);
		}
		if (messageId != -1)
		{
			args.putInt("message_id", messageId);
		}
		if (positiveTextId != -1)
		{
			args.putInt("positive_text_id", positiveTextId);
		}
		else if (!TextUtils.isEmpty(null))
		{
			args.putString("positive_text", null);
		}
		if (!TextUtils.isEmpty(null))
		{
			args.putString("negative_text", null);
		}
		if (!TextUtils.isEmpty(null))
		{
			args.putString("neutral_text", null);
		}
		fragment.setCancelable(true);
		fragment.setArguments(args);
		return fragment;
	}

	public ChoiceDialogBuilder setListener(ChoiceListener listener)
	{
		this.listener = listener;
		return this;
	}

	public ChoiceDialogBuilder setIconId(int iconId)
	{
		this.iconId = iconId;
		return this;
	}

	public ChoiceDialogBuilder setMessageId(int messageId)
	{
		this.messageId = messageId;
		return this;
	}

	public ChoiceDialogBuilder setPositiveTextId(int positiveTextId)
	{
		this.positiveTextId = positiveTextId;
		return this;
	}

	public ChoiceDialogBuilder setTitleId(int titleId)
	{
		this.titleId = titleId;
		return this;
	}

	private int iconId;
	private ChoiceListener listener;
	private int messageId;
	private int positiveTextId;
	private int titleId;

	/**
	 * Every id starts at -1, the unset marker that build checks before adding a key.
	 */
	public ChoiceDialogBuilder()
	{
		iconId = -1;
		titleId = -1;
		messageId = -1;
		positiveTextId = -1;
	}
}
