package fi.lanrovia.hbx.api.hal.transform

/**
 * Transform which converts a ReadableRepresentation into a list of Type
 */
interface ListTransform<Type> : Transform<List<Type>>
