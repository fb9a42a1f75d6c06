package com.garretra.kshare.adapter;

public class CommentAdapter {
}
