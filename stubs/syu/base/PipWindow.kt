// Stand-in for the platform library's marker of a picture-in-picture window (syu.base).
package syu.base

interface PipWindow
