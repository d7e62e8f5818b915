package com.lz.frame.model;

/** A reply under a forum thread: the same fields as a circle comment. */
public class PostsComment extends Comment {
}
