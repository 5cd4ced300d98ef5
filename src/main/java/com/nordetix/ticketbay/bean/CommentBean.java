package com.nordetix.ticketbay.bean;

/**
 * One comment of a best-rated goods item on the home page.
 */
public class CommentBean
{
	/**
	 * comment is null until set.
	 */
	private String comment;
	
	public String getComment()
	{
		return comment;
	}
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
}
